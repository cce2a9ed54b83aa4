#!/bin/sh
# Run by Maven in generate-sources (exec-maven-plugin), from the project directory.
# Unpacks every AAR that maven-dependency-plugin copied to target/aar and puts its classes into
# target/classes; builds the local database assets/sanwang294.s3db from its SQL text; runs aapt,
# which writes R.java for the app and the library packages and the resource APK that Robolectric
# loads (src/test/resources/com/android/tools/test_config.properties).
set -eu
target=$1                                  # ${project.build.directory}, absolute
classes=$target/classes
gen=$target/generated-sources/r
assets=$target/assets
rm -rf "$gen" "$assets"; mkdir -p "$classes" "$gen" "$assets"
S=""; P="com.selvator.espushnotification"
for aar in "$target"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$classes"
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
# the test class path's AARs (androidx.test, for Robolectric) go to target/test-classes
mkdir -p "$target/test-classes"
for aar in "$target"/aar-test/*.aar; do
  [ -f "$aar" ] && unzip -q -o -p "$aar" classes.jar > "$target/aar-test/classes.jar" \
    && unzip -q -o "$target/aar-test/classes.jar" -d "$target/test-classes"
done
rm -f "$target/aar-test/classes.jar"
cp -r src/main/assets/. "$assets"/
sqlite3 "$assets/sanwang294.s3db" < src/main/sql/sanwang294.sql
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $S -A "$assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$P" \
  -J "$gen" -F "$target/resources.ap_"
