#!/usr/bin/env bash
# Build step (generate-sources): R and the resource package from the manifest, res and assets.
set -e
repo=$1
rm -rf target/generated-sources/r
mkdir -p target/generated-sources/r target/test-classes/com/android/tools target/aar src/main/assets
# newbst.db (R.raw.weather) from the tracked SQL, one file a module, in name order
rm -rf target/res-gen && mkdir -p target/res-gen/raw
python3 -c 'import sqlite3,sys,glob; db=sqlite3.connect(sys.argv[1]); [db.executescript(open(f,encoding="utf-8").read()) for f in sorted(glob.glob("src/main/sql/newbst/*.sql"))]; db.commit()' target/res-gen/raw/weather.db
python3 tools/public.py target/res-gen
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
	-S src/main/res -S target/res-gen -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk -F target/app.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n' \
	"$PWD/src/main/AndroidManifest.xml" "$PWD/target/app.ap_" "$PWD/src/main/assets" \
	> target/test-classes/com/android/tools/test_config.properties
(cd target/aar && jar xf "$repo/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar)
