#!/usr/bin/env bash
# Part of the Maven build (phase generate-sources, after maven-dependency-plugin has copied each
# AAR to target/aar/<artifact>.aar): unpacks them, puts their classes on the class path (target/classes) and
# links the app's resources with theirs through Debian's aapt. That writes R.java for the app
# package and for each library package that has resources, and the resource APK that Robolectric
# reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools src/main/assets

for aar in $t/aar/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] && [ "$dir" -nt "$aar" ] && continue
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$root/$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd $t/classes && jar xf "$root/$jar")
  done
done
rm -rf $t/classes/META-INF

res=(-S src/main/res)
packages=()
for dir in $t/aar/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.techno.fx.video.media.player.ad
PROPS
