#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# puts each AAR's classes on the class paths, links the resources with aapt2 against
# Debian's framework-res.apk, writes R for the app and for every library package,
# builds the JNI library, and tells Robolectric where the resource apk is.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aar" "$t/res" "$t/generated-sources/r" "$t/native"

unpack() { # $1 = aar, $2 = classes folder
  local name d
  name=$(basename "$1" .aar)
  d=$t/aar/$name
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*' 'module-info.class' 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*' 'module-info.class' 2>/dev/null || true; done
  return 0
}
for a in $(find "$t/aars/main" -name '*.aar' 2>/dev/null | sort); do unpack "$a" "$t/classes"; done
for a in $(find "$t/aars/test" -name '*.aar' 2>/dev/null | sort); do unpack "$a" "$t/test-classes"; done

# resources: each library's, then the app's (last, so it wins)
links=()
for a in $(find "$t/aars/main" -name '*.aar' | sort); do
  name=$(basename "$a" .aar); d=$t/aar/$name
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    [ -f "$t/res/$name.zip" ] || aapt2 compile --dir "$d/res" -o "$t/res/$name.zip"
    links+=(-R "$t/res/$name.zip")
  fi
done
rm -f "$t/res/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$t/res/app.zip"
links+=(-R "$t/res/app.zip")
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
# --warn-manifest-validation: Debian's aapt2 2.19 predates the manifest's <queries>
aapt2 link -I "$fw" --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay --warn-manifest-validation \
  "${links[@]}" --java "$t/generated-sources/r" --output-text-symbols "$t/R.txt" \
  -o "$t/resources.apk"

# R of each library package: the library's symbols with the app's values
python3 - "$t" <<'PY'
import os, re, sys
t = sys.argv[1]
app = {}
for line in open(os.path.join(t, "R.txt")):
    p = line.split(None, 3)
    app[(p[1], p[2])] = (p[0], p[3].strip())
pkgs = {}
for name in sorted(os.listdir(os.path.join(t, "aar"))):
    d = os.path.join(t, "aar", name)
    rtxt, man = os.path.join(d, "R.txt"), os.path.join(d, "AndroidManifest.xml")
    if not (os.path.isfile(rtxt) and os.path.isfile(man)):
        continue
    m = re.search(r'package="([^"]+)"', open(man, encoding="utf-8").read())
    if not m or m.group(1) == "com.selvalor.vpdp":
        continue
    syms = pkgs.setdefault(m.group(1), set())
    for line in open(rtxt):
        p = line.split(None, 3)
        if len(p) >= 3:
            syms.add((p[1], p[2]))
for pkg, syms in pkgs.items():
    types = {}
    for key in sorted(syms):
        if key in app:
            types.setdefault(key[0], []).append((key[1],) + app[key])
    out = os.path.join(t, "generated-sources", "r", *pkg.split("."))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "R.java"), "w") as f:
        f.write("package %s;\n\npublic final class R {\n" % pkg)
        for ty, entries in sorted(types.items()):
            f.write("  public static final class %s {\n" % ty)
            for n, jt, v in entries:
                if jt == "int[]":
                    f.write("    public static final int[] %s = %s;\n" % (n, v))
                else:
                    f.write("    public static final int %s = %s;\n" % (n, v))
            f.write("  }\n")
        f.write("}\n")
PY

# the JNI library
if [ -d "$base/src/main/c" ] && ls "$base"/src/main/c/*.c >/dev/null 2>&1; then
  jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$t/native/libvpdp.so" "$base"/src/main/c/*.c
fi

printf "android_resource_apk=%s\nandroid_merged_manifest=%s\n" "$t/resources.apk" "$base/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
