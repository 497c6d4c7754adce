#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) right after maven-dependency-plugin copied the AARs:
#   target/aar/main/*.aar  compile+runtime-scope AARs (incl. transitive)     target/aar/test/*.aar  test-scope AARs
# 1. unpacks each AAR (classes.jar, res/, R.txt, AndroidManifest.xml) into target/aar/{main,test}/<name>/ and
#    extracts its classes.jar into target/classes (main) or target/test-classes (test) = javac + surefire classpath
# 2. runs Debian's aapt (v1) over src/main/res + every library res/ -> R.java for the app and for each library
#    package (--extra-packages) in target/generated-sources/r, and the binary resource apk target/resources.ap_
# 3. writes target/test-classes/com/android/tools/test_config.properties (read by Robolectric's binary resources mode)
set -euo pipefail
cd "$(dirname "$0")"
B=$PWD/target APP_PKG=com.video.newslideshow
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "needs: apt-get install aapt android-framework-res" >&2; exit 1; }

# up to date? (nothing newer than the resource apk among the inputs) -> keep the outputs, javac then skips too
if [ -f "$B/resources.ap_" ] && [ -f "$B/test-classes/com/android/tools/test_config.properties" ] &&
   [ -z "$(find src/main/res src/main/AndroidManifest.xml aapt.sh pom.xml "$B/aar" -newer "$B/resources.ap_" -print -quit)" ]
then exit 0; fi

unz() { # $1 = zip, $2 = output dir; unzip is ~20x faster than a JVM per `jar xf`, which stays as the fallback
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}
unpack() { # $1 = main|test, $2 = classes output dir
  shopt -s nullglob
  for aar in "$B/aar/$1"/*.aar; do
    d=${aar%.aar}; rm -rf "$d"; unz "$aar" "$d"
    [ -f "$d/classes.jar" ] && unz "$d/classes.jar" "$2"
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
unpack main "$B/classes"
unpack test "$B/test-classes"
# aapt v1 (Android 10) rejects two aapt2-era constructs found in newer AARs' values; rewrite them in the copies:
#   <id name="x"/>  -> <item type="id" name="x"/>   ("Found tag id where item is expected": lifecycle 2.3, savedstate 1.1)
#   <attr format="float" name="android:alpha"/> in a declare-styleable -> no format
#                   ("Attribute "android:alpha" has already been defined": constraintlayout 2.x)
find "$B"/aar/main/*/res -path '*/values*' -name '*.xml' -exec sed -i -e 's#<id name=#<item type="id" name=#g' \
  -e 's#</id>#</item>#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
#   forward references "@id/x" to ids declared later ("No resource found that matches the given name": material 1.4
#   layouts) -> "@+id/x" in all non-values library XML
find "$B"/aar/main/*/res -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +

res=(-S src/main/res) pkgs=()
for d in "$B"/aar/main/*/; do
  [ -s "$d/R.txt" ] || continue                      # library without resources: no R class needed
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)

rm -rf "$B/generated-sources/r"; mkdir -p "$B/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${res[@]}" "${assets[@]}" --extra-packages "$extra" -J "$B/generated-sources/r" -F "$B/resources.ap_"

mkdir -p "$B/test-classes/com/android/tools"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=$APP_PKG
PROPS
