#!/usr/bin/env python3
"""Derives values/public.xml and values/ids.xml from R.java, so that aapt gives every
resource that res/ defines the id R.java names (R.java stays the R the code compiles against).
Usage: res_ids.py R.java res-dir out-dir"""
import os, re, sys

r_java, res_dir, out_dir = sys.argv[1:4]
ids = {}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.search(r"static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.search(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+)", line)
    if m:
        ids.setdefault(kind, {})[m.group(1)] = m.group(2)

defined = {"id": set(ids.get("id", {}))}
for folder in os.listdir(res_dir):
    base = folder.split("-")[0]
    path = os.path.join(res_dir, folder)
    for name in os.listdir(path):
        if base != "values":
            defined.setdefault(base, set()).add(name.split(".")[0])
            continue
        text = open(os.path.join(path, name), encoding="utf-8").read()
        for tag, type_attr, res_name in re.findall(
                r'<(\w+)\s+(?:type="(\w+)"\s+)?name="([\w.]+)"', text):
            if tag in ("string", "color", "dimen", "style"):
                defined.setdefault(tag, set()).add(res_name.replace(".", "_"))
            elif tag == "item" and type_attr:
                defined.setdefault(type_attr, set()).add(res_name)

os.makedirs(os.path.join(out_dir, "values"), exist_ok=True)
with open(os.path.join(out_dir, "values", "public.xml"), "w", encoding="utf-8") as out:
    out.write("<resources>\n")
    for kind, names in sorted(ids.items()):
        for name, value in sorted(names.items()):
            if name in defined.get(kind, ()):
                out.write(f'  <public type="{kind}" name="{name}" id="{value}"/>\n')
    out.write("</resources>\n")
with open(os.path.join(out_dir, "values", "ids.xml"), "w", encoding="utf-8") as out:
    out.write("<resources>\n")
    for name in sorted(ids.get("id", {})):
        out.write(f'  <item type="id" name="{name}"/>\n')
    out.write("</resources>\n")
