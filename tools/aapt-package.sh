#!/usr/bin/env bash
# Packs the manifest, res/ and assets/ with Debian's aapt into the resource apk that Robolectric
# reads (through com/android/tools/test_config.properties), then checks that each id aapt gives
# is the one the tracked R.java holds (res/values/public.xml pins them).
set -e
out=target/aapt; gen=target/aapt-gen
rm -rf "$out" "$gen"; mkdir -p "$out/com/android/tools" "$gen"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.apk" -J "$gen"
cat > "$out/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.apk
android_custom_package=wj.pinke
PROPS
[ -f "$gen/wj/pinke/R.java" ] || { echo "aapt wrote no R.java"; exit 1; }
flatten() { awk '/static final class/{c=$5} /static final int /{sub(/;/,""); print c"."$5}' "$1" | sort; }
wrong=$(comm -23 <(flatten "$gen/wj/pinke/R.java") <(flatten src/main/java/wj/pinke/R.java))
[ -z "$wrong" ] || { echo "aapt's R disagrees with the tracked R.java:"; echo "$wrong"; exit 1; }
