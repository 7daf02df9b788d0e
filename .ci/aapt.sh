#!/bin/bash
# Makes R from src/main/res with Debian's aapt, and tells Robolectric where the resources are.
set -e
cd "$(dirname "$0")/.."
out="$1"
mkdir -p "$out/generated-sources/r" "$out/res" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/res/resources.ap_" \
  --extra-packages com.renbetor.apps.xlibrary
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$out/res/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=com.velmetec.xjwyowner
PROPS
