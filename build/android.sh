#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, makes R.java and the resources apk with Debian's aapt,
# and writes Robolectric's test_config.properties. Run by exec-maven-plugin in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r $t/assets $t/shim/android/os
res=() pkgs=()
unpack() {  # $1 aar, $2 classes dir
  local d=$t/aar/$(basename "$1" .aar)
  [ -d "$d" ] && return 1
  unzip -qo "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
}
for a in $t/aars/main/*.aar; do unpack "$a" $t/classes || true; done
for a in $t/aars/test/*.aar; do unpack "$a" $t/test-classes || true; done
extra=$(IFS=:; echo "${pkgs[*]}")
[ -d src/main/assets ] && assets=src/main/assets || assets=$t/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A "$assets" -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$extra" -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.jaltafen.ble
P
# RxJava asks the system class loader for android.os.Build: give it a plain one.
printf 'package android.os;\npublic class Build {\n  public static class VERSION {\n    public static final int SDK_INT = 35;\n  }\n}\n' > $t/shim/android/os/Build.java
javac -d $t/shim $t/shim/android/os/Build.java
