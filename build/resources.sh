#!/bin/bash
# Build step run by Maven (generate-sources): puts the classes of the support library AARs on the
# class path, makes R and the resources apk with Debian's aapt, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar
res=()
pkgs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  rm -rf "$dir"
  unzip -q -o "$aar" -d "$dir"
  case $name in
    *.monitor-*|*.espresso-idling-resource-*) unzip -q -o "$dir/classes.jar" -d $T/test-classes; continue ;;
    *) unzip -q -o "$dir/classes.jar" -d $T/classes ;;
  esac
  if [ -n "$(find "$dir/res" -type f 2>/dev/null)" ]; then res+=(-S "$dir/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.nortevia.stockanalyzer
PROPS
