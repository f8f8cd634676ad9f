#!/usr/bin/env bash
# Build step, run by Maven in generate-sources after the AARs are copied to target/aar-files:
# 0. unpacks each AAR to target/aar/NAME;
# 1. rewrites the AndroidX references of the Play services AARs to the support library;
# 2. puts every AAR's classes.jar in target/classes, so javac and the tests see them;
# 3. makes R (the app's, with constant ids, and each library's) and the resource apk with aapt;
# 4. writes Robolectric's test_config.properties and the stub server's key store.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools

stamp=$T/aar/.prepared
if [ ! -f $stamp ] || [ pom.xml -nt $stamp ]; then
  rm -rf $T/aar && mkdir -p $T/aar
  for f in $T/aar-files/*.aar; do
    n=$(basename "$f" .aar)
    unzip -qo "$f" classes.jar 'res/*' AndroidManifest.xml -d "$T/aar/$n" 2>/dev/null || true
  done
  for d in $T/aar/*play-services-*; do
    [ -f "$d/classes.jar" ] || continue
    java -cp "$T/jetifier/*" build/Dejetify.java "$d/classes.jar" "$d/classes-support.jar"
    mv "$d/classes-support.jar" "$d/classes.jar"
  done
  for d in $T/aar/*/; do
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x "META-INF/*" || [ $? -eq 11 ]
  done
  touch $stamp
fi

res=(-S src/main/res)
packages=()
for d in $T/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -I "$FRAMEWORK" \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"

root=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$root/$T/resources.ap_
android_custom_package=by.pritetro.admin.client
PROPS

# Its certificate names loopback and the sign-in services' hosts that the stand-in's proxy serves.
if [ ! -f $T/stub-server.jks ] || [ build/prepare.sh -nt $T/stub-server.jks ]; then
  rm -f $T/stub-server.jks
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext san=ip:127.0.0.1,dns:localhost,dns:graph.facebook.com,dns:api.vk.com,dns:pp.userapi.com \
    -keystore $T/stub-server.jks -storepass changeit -keypass changeit -noprompt
fi
