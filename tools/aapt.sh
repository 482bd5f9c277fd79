#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the androidx aars that Maven copied to target/aars,
# puts their classes where javac and the tests see them, makes R and the resource package with
# aapt, and writes the config that Robolectric reads from the test classpath.
set -euo pipefail
base=$(pwd)
t=$base/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
pkgs=()
for a in "$t"/aars/*.aar "$t"/test-aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  mkdir -p "$d" && (cd "$d" && jar xf "$a")
  out=$t/classes
  [[ $a == */test-aars/* ]] && out=$t/test-classes
  [ -f "$d/classes.jar" ] && (cd "$out" && jar xf "$d/classes.jar")
  [[ $a == */test-aars/* ]] && continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -f "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.velvorio
PROPS
