#!/usr/bin/env python3
"""Build step called by pom.xml.

  resources.py BASEDIR BUILDDIR FRAMEWORK_APK
      unpacks the AARs' classes into BUILDDIR/classes, pins every resource that src/main/res defines
      to the id that R.java gives it (a generated public.xml), and packages the resources with aapt
      into BUILDDIR/resources.ap_ for Robolectric.
  resources.py --test-config BASEDIR BUILDDIR
      unpacks the test AARs' classes and tells Robolectric where the resources and manifest are.
"""
import os
import re
import subprocess
import sys
import zipfile
import io

FILE_TYPES = ("layout", "drawable", "anim", "raw", "xml", "color", "mipmap", "menu", "animator")
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "attr": "attr",
              "string-array": "array", "integer-array": "array", "array": "array", "integer": "integer",
              "bool": "bool", "plurals": "plurals"}


def unpack_aars(aar_dir, dest):
    if not os.path.isdir(aar_dir):
        return
    os.makedirs(dest, exist_ok=True)
    for name in sorted(os.listdir(aar_dir)):
        if not name.endswith(".aar"):
            continue
        with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
            if "classes.jar" not in aar.namelist():
                continue
            with zipfile.ZipFile(io.BytesIO(aar.read("classes.jar"))) as jar:
                jar.extractall(dest)


def r_ids(r_java):
    """type -> {R name: id} as R.java holds them."""
    ids, current = {}, None
    for line in open(r_java, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            current = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+) = (0x[0-9a-fA-F]+);", line)
        if m and current != "styleable":
            ids.setdefault(current, {})[m.group(1)] = m.group(2)
    return ids


def defined(res_dir):
    """(type, real name) of each resource that the folder defines."""
    found = set()
    for folder in sorted(os.listdir(res_dir)):
        kind = folder.split("-")[0]
        path = os.path.join(res_dir, folder)
        for f in sorted(os.listdir(path)):
            if kind in FILE_TYPES:
                found.add((kind, f.split(".")[0]))
            elif kind == "values" and f.endswith(".xml"):
                text = open(os.path.join(path, f), encoding="utf-8").read()
                for tag, attrs in re.findall(r"<([\w-]+)\b([^>]*)>", text):
                    name = re.search(r'\bname="([^"]+)"', attrs)
                    if not name:
                        continue
                    if tag == "item":
                        t = re.search(r'\btype="([^"]+)"', attrs)
                        if t:
                            found.add((t.group(1), name.group(1)))
                    elif tag in VALUE_TAGS and not (tag == "attr" and name.group(1).startswith("android:")):
                        found.add((VALUE_TAGS[tag], name.group(1)))
    return found


def build(base, out, framework):
    unpack_aars(os.path.join(out, "aar"), os.path.join(out, "classes"))
    res = os.path.join(base, "src", "main", "res")
    ids = r_ids(os.path.join(base, "src", "main", "java", "com", "obvifen", "qx", "activities", "R.java"))
    gen = os.path.join(out, "generated-res", "values")
    os.makedirs(gen, exist_ok=True)
    entries = ['<item type="id" name="%s"/>' % n for n in ids.get("id", {})]
    with open(os.path.join(gen, "ids.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n%s\n</resources>\n" % "\n".join(entries))
    public = []
    for kind, name in sorted(defined(res) | {("id", n) for n in ids.get("id", {})}):
        rid = ids.get(kind, {}).get(name.replace(".", "_"))
        if rid:
            public.append('<public type="%s" name="%s" id="%s"/>' % (kind, name, rid))
    with open(os.path.join(gen, "public.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n%s\n</resources>\n" % "\n".join(public))
    assets = os.path.join(base, "src", "main", "assets")
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
           "-S", res, "-S", os.path.join(out, "generated-res"), "-I", framework,
           "-F", os.path.join(out, "resources.ap_")]
    if os.path.isdir(assets):
        cmd[2:2] = ["-A", assets]
    subprocess.check_call(cmd)


def test_config(base, out):
    unpack_aars(os.path.join(out, "test-aar"), os.path.join(out, "test-aar-classes"))
    folder = os.path.join(out, "test-classes", "com", "android", "tools")
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.abspath(os.path.join(out, "resources.ap_")))
        f.write("android_merged_manifest=%s\n" % os.path.abspath(os.path.join(base, "src", "main", "AndroidManifest.xml")))
        f.write("android_merged_assets=%s\n" % os.path.abspath(os.path.join(base, "src", "main", "assets")))
        f.write("android_custom_package=com.obvifen.qx.activities\n")


if __name__ == "__main__":
    if sys.argv[1] == "--test-config":
        test_config(sys.argv[2], sys.argv[3])
    else:
        build(sys.argv[1], sys.argv[2], sys.argv[3])
