#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support library AARs that
# maven-dependency-plugin copied to target/aars, puts their classes on the class paths, and makes R
# and the resource APK with Debian's aapt. Robolectric finds the APK through test_config.properties.
set -euo pipefail
T="$PWD/target"
PKG=com.dravivio.horizonqms.qmsmobile
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

unpack() { # scope, classes dir
    for a in "$T"/aars/"$1"/*.aar; do
        [ -e "$a" ] || continue
        n=$(basename "$a" .aar)
        rm -rf "$T/aar/$n" && mkdir -p "$T/aar/$n"
        unzip -qo "$a" -d "$T/aar/$n"
        for j in "$T/aar/$n/classes.jar" "$T"/aar/"$n"/libs/*.jar; do
            if [ -e "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*'; fi
        done
    done
}
unpack compile "$T/classes"
unpack test "$T/test-classes"

res=()
for n in design appcompat-v7 recyclerview-v7 cardview-v7 transition support-media-compat support-compat; do
    res+=(-S "$T/aar/$n-27.0.2/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    --extra-packages android.support.design:android.support.v7.appcompat:android.support.v7.recyclerview:android.support.v7.cardview:android.support.transition:android.support.mediacompat:android.support.compat \
    -J "$T/generated-sources/r" -F "$T/resources.apk"
# The app keeps its own Manifest.java; aapt writes one too for the manifest's <permission>.
rm -f "$T/generated-sources/r/com/dravivio/horizonqms/qmsmobile/Manifest.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$PKG
PROPS
