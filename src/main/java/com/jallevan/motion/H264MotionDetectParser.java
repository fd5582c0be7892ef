/*
 * Pulls motion-detection settings out of an XML reply by plain substring search rather than an XML
 * parser, copying each tag's raw text into a MotionDetectInfo. ParseMotionDetect is the only
 * public entry point and calls one private getter per tag. Every getter runs the same search on
 * the unchanged input string, so the getters share no state and their order does not matter. A
 * missing tag yields an empty string rather than an error.
 */
package com.jallevan.motion;

public class H264MotionDetectParser
{
	/**
	 * Takes the whole reply as one string; a null xml throws NullPointerException in the first
	 * getter. Fields are assigned as raw text, so any numeric conversion or validation is left to
	 * whoever reads the returned object.
	 */
	public static MotionDetectInfo ParseMotionDetect(String xml)
	{
		MotionDetectInfo info=new MotionDetectInfo();

		info.isEnable=GetIsEnable(xml);
		info.linkage=GetLinkage(xml);
		info.snapInterval=GetSnapInterval(xml);
		info.sensitivity=GetSensitivity(xml);
		info.triggerInterval=GetTriggerInterval(xml);

		// The seven schedule tags, numbered 0 to 6, are fetched independently; an absent one
		// leaves only its own field empty while the others still fill.
		info.schedule0=GetSchedule0(xml);
		info.schedule1=GetSchedule1(xml);
		info.schedule2=GetSchedule2(xml);
		info.schedule3=GetSchedule3(xml);
		info.schedule4=GetSchedule4(xml);
		info.schedule5=GetSchedule5(xml);
		info.schedule6=GetSchedule6(xml);

		// Ten area tags, numbered 0 to 9, are read the same way; no other area index is looked up.
		info.area0=GetArea0(xml);
		info.area1=GetArea1(xml);
		info.area2=GetArea2(xml);
		info.area3=GetArea3(xml);
		info.area4=GetArea4(xml);
		info.area5=GetArea5(xml);
		info.area6=GetArea6(xml);
		info.area7=GetArea7(xml);
		info.area8=GetArea8(xml);
		info.area9=GetArea9(xml);

		return info;
	}
	
	private static String GetIsEnable(String xml)
	{
		String ret="";

		// Worked example: for "<r><isEnable>1</isEnable></r>", start is 3, the text begins at
		// 3+10=13 and end is 14, giving "1".
		int start=xml.indexOf("<isEnable>");
		// The close tag must follow the open tag; if it came earlier, substring would throw
		// StringIndexOutOfBoundsException.
		int end=xml.indexOf("</isEnable>");
		// Both indexes must be above zero: a missing tag gives -1, and a tag at index 0 is also
		// treated as absent, so the empty default is returned. Only the first occurrence of each
		// tag is used, and any nested markup inside the element comes back verbatim, without
		// unescaping.
		if(start>0 && end>0)
			ret=xml.substring(start+"<isEnable>".length(), end);
		
		return ret;
	}

	private static String GetLinkage(String xml)
	{
		String ret="";

		int start=xml.indexOf("<linkage>");
		int end=xml.indexOf("</linkage>");
		if(start>0 && end>0)
			ret=xml.substring(start+"<linkage>".length(), end);
		
		return ret;
	}
	private static String GetSnapInterval(String xml)
	{
		String ret="";

		int start=xml.indexOf("<snapInterval>");
		int end=xml.indexOf("</snapInterval>");
		if(start>0 && end>0)
			ret=xml.substring(start+"<snapInterval>".length(), end);
		
		return ret;
	}
	private static String GetSensitivity(String xml)
	{
		String ret="";

		int start=xml.indexOf("<sensitivity>");
		int end=xml.indexOf("</sensitivity>");
		if(start>0 && end>0)
			ret=xml.substring(start+"<sensitivity>".length(), end);
		
		return ret;
	}
	private static String GetTriggerInterval(String xml)
	{
		String ret="";

		int start=xml.indexOf("<triggerInterval>");
		int end=xml.indexOf("</triggerInterval>");
		if(start>0 && end>0)
			ret=xml.substring(start+"<triggerInterval>".length(), end);
		
		return ret;
	}
	private static String GetSchedule0(String xml)
	{
		String ret="";

		// Same search as GetIsEnable with the schedule0 tag; each later getter differs only in its
		// tag name.
		int start=xml.indexOf("<schedule0>");
		int end=xml.indexOf("</schedule0>");
		if(start>0 && end>0)
			ret=xml.substring(start+"<schedule0>".length(), end);
		
		return ret;
	}
	private static String GetSchedule1(String xml)
	{
		String ret="";

		int start=xml.indexOf("<schedule1>");
		int end=xml.indexOf("</schedule1>");
		if(start>0 && end>0)
			ret=xml.substring(start+"<schedule1>".length(), end);
		
		return ret;
	}
	private static String GetSchedule2(String xml)
	{
		String ret="";

		int start=xml.indexOf("<schedule2>");
		int end=xml.indexOf("</schedule2>");
		if(start>0 && end>0)
			ret=xml.substring(start+"<schedule2>".length(), end);
		
		return ret;
	}
	private static String GetSchedule3(String xml)
	{
		String ret="";

		int start=xml.indexOf("<schedule3>");
		int end=xml.indexOf("</schedule3>");
		if(start>0 && end>0)
			ret=xml.substring(start+"<schedule3>".length(), end);
		
		return ret;		
	}
	private static String GetSchedule4(String xml)
	{
		String ret="";

		int start=xml.indexOf("<schedule4>");
		int end=xml.indexOf("</schedule4>");
		if(start>0 && end>0)
			ret=xml.substring(start+"<schedule4>".length(), end);
		
		return ret;		
	}
	private static String GetSchedule5(String xml)
	{
		String ret="";

		int start=xml.indexOf("<schedule5>");
		int end=xml.indexOf("</schedule5>");
		if(start>0 && end>0)
			ret=xml.substring(start+"<schedule5>".length(), end);
		
		return ret;		
	}
	private static String GetSchedule6(String xml)
	{
		String ret="";

		int start=xml.indexOf("<schedule6>");
		int end=xml.indexOf("</schedule6>");
		if(start>0 && end>0)
			ret=xml.substring(start+"<schedule6>".length(), end);
		
		return ret;		
	}
	
	private static String GetArea0(String xml)
	{
		String ret="";

		// Returns the element's full inner text as one string, leaving any splitting of that value
		// to the caller.
		int start=xml.indexOf("<area0>");
		int end=xml.indexOf("</area0>");
		if(start>0 && end>0)
			ret=xml.substring(start+"<area0>".length(), end);
		
		return ret;		
	}
	private static String GetArea1(String xml)
	{
		String ret="";

		int start=xml.indexOf("<area1>");
		int end=xml.indexOf("</area1>");
		if(start>0 && end>0)
			ret=xml.substring(start+"<area1>".length(), end);
		
		return ret;		
	}
	private static String GetArea2(String xml)
	{
		String ret="";

		int start=xml.indexOf("<area2>");
		int end=xml.indexOf("</area2>");
		if(start>0 && end>0)
			ret=xml.substring(start+"<area2>".length(), end);
		
		return ret;		
	}
	private static String GetArea3(String xml)
	{
		String ret="";

		int start=xml.indexOf("<area3>");
		int end=xml.indexOf("</area3>");
		if(start>0 && end>0)
			ret=xml.substring(start+"<area3>".length(), end);
		
		return ret;		
	}
	private static String GetArea4(String xml)
	{
		String ret="";

		int start=xml.indexOf("<area4>");
		int end=xml.indexOf("</area4>");
		if(start>0 && end>0)
			ret=xml.substring(start+"<area4>".length(), end);
		
		return ret;		
	}
	private static String GetArea5(String xml)
	{
		String ret="";

		int start=xml.indexOf("<area5>");
		int end=xml.indexOf("</area5>");
		if(start>0 && end>0)
			ret=xml.substring(start+"<area5>".length(), end);
		
		return ret;		
	}
	private static String GetArea6(String xml)
	{
		String ret="";

		int start=xml.indexOf("<area6>");
		int end=xml.indexOf("</area6>");
		if(start>0 && end>0)
			ret=xml.substring(start+"<area6>".length(), end);
		
		return ret;		
	}
	private static String GetArea7(String xml)
	{
		String ret="";

		int start=xml.indexOf("<area7>");
		int end=xml.indexOf("</area7>");
		if(start>0 && end>0)
			ret=xml.substring(start+"<area7>".length(), end);
		
		return ret;		
	}
	private static String GetArea8(String xml)
	{
		String ret="";

		int start=xml.indexOf("<area8>");
		int end=xml.indexOf("</area8>");
		if(start>0 && end>0)
			ret=xml.substring(start+"<area8>".length(), end);
		
		return ret;		
	}
	private static String GetArea9(String xml)
	{
		String ret="";

		// As with every getter, an empty result may mean the tag was missing, began the string, or
		// held no text; the caller cannot tell these apart.
		int start=xml.indexOf("<area9>");
		int end=xml.indexOf("</area9>");
		if(start>0 && end>0)
			ret=xml.substring(start+"<area9>".length(), end);
		
		return ret;		
	}
}
