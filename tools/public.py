#!/usr/bin/env python3
"""Writes <out>/values/public.xml: each resource shipped in src/main/res keeps the id that the
first commit's R.java gives it (ids declared in layouts are declared here too, as aapt wants)."""
import os, re, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RJAVA = os.path.join(ROOT, "src/main/java/org/welsarex/baishitong/R.java")
out = sys.argv[1]
RES_DIRS = [os.path.join(ROOT, "src/main/res"), out]

ids, kind = {}, None
for line in open(RJAVA, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-f]+);", line)
    if m:
        ids[(kind, m.group(1))] = m.group(2)

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "string-array": "array", "integer-array": "array", "array": "array"}
found, layout_ids = set(), set()
for res, d in sorted((r, d) for r in RES_DIRS for d in os.listdir(r)):
    kind = d.split("-")[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        path = os.path.join(res, d, f)
        if f == "public.xml":
            continue
        if kind == "values":
            text = open(path, encoding="utf-8").read()
            for tag, name in re.findall(r"<([\w-]+)\s+name=\"(\w+)\"", text):
                if tag in VALUE_TAGS:
                    found.add((VALUE_TAGS[tag], name))
            for name in re.findall(r"<item\s+type=\"id\"\s+name=\"(\w+)\"", text):
                found.add(("id", name))
            continue
        found.add((kind, f.split(".")[0]))
        if f.endswith(".xml"):
            layout_ids.update(re.findall(r"@\+id/(\w+)", open(path, encoding="utf-8").read()))

lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
for name in sorted(layout_ids):
    if ("id", name) in ids:
        lines.append('  <item type="id" name="%s"/>' % name)
        found.add(("id", name))
for key in sorted(found):
    if key in ids:
        lines.append('  <public type="%s" name="%s" id="%s"/>' % (key[0], key[1], ids[key]))
lines.append("</resources>")
os.makedirs(os.path.join(out, "values"), exist_ok=True)
open(os.path.join(out, "values/public.xml"), "w", encoding="utf-8").write("\n".join(lines) + "\n")
