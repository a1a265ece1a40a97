#!/bin/bash
# Build step run by Maven (generate-sources): unpacks every AAR, puts its classes on the class path,
# links the resources with aapt into R classes and tells Robolectric where the linked resources are.
set -e
T="$1"; B="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=(); PKGS="garmevo.infogeonlib"
for aar in "$T"/aar-files/*.aar; do
    name=$(basename "$aar" .aar); dir="$T/aars/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$T/classes" && unzip -qo "$jar" -x 'META-INF/*' || true)
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES+=(-S "$dir/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
done
# pdf.js for assets/pdfjs/web/viewer.html comes from the npm registry's pdfjs-dist, not from the repository.
if [ ! -f "$B/src/main/assets/pdfjs/build/pdf.worker.js" ]; then
    (cd "$T" && npm pack -q pdfjs-dist@2.16.105 >/dev/null && tar xzf pdfjs-dist-2.16.105.tgz package/build/pdf.js package/build/pdf.worker.js \
        && mkdir -p "$B/src/main/assets/pdfjs/build" && cp package/build/pdf.js package/build/pdf.worker.js "$B/src/main/assets/pdfjs/build/")
fi
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES[@]}" \
    -A "$B/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$PKGS"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
    "$T/resources.ap_" "$B/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
# The company server's stand-in: its key and the trust store that the JVM is pointed at.
[ -f "$B/stubs/keystore.sh" ] && bash "$B/stubs/keystore.sh" "$T"
true
