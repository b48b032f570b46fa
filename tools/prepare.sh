#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the library AARs into the class folders, renames the
# androidx lifecycle classes back to the android.arch names support 28 links against, makes R with
# aapt and writes the test config Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aars/x
res=(-S src/main/res -S stubs/res)
pkgs=com.stfalcon.chatkit

unpack() { # aar, class folder
  local d=$t/aars/x/$(basename "$1" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  fi
  if [ "$2" = $t/classes ]; then
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    pkgs+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  fi
  return 0
}
for a in $t/aars/main/*.aar; do unpack "$a" $t/classes; done
for a in $t/aars/test/*.aar; do [ -f "$t/aars/main/$(basename "$a")" ] || [ -f "$t/aars/androidx/$(basename "$a")" ] || unpack "$a" $t/test-classes; done

if [ ! -f $t/aars/x/relocated ]; then
  for a in $t/aars/androidx/*; do
    case "$a" in
      *.aar) d=$t/aars/x/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"; j=$d/classes.jar ;;
      *) j=$a ;;
    esac
    java -cp "$t/asm/*" tools/Relocate.java "$j" $t/classes
  done
  touch $t/aars/x/relocated
fi

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/app.ap_ \
  --extra-packages "$pkgs"

cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.ap_
android_custom_package=com.ralvabex.ethioproperties
P
