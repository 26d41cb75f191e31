#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpack the support AARs, make the database asset from
# src/main/sql, run Debian's aapt for R and the resources apk, and point Robolectric at them.
# Usage: android-prepare.sh <build dir>   (run by Maven in generate-sources)
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$1
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/assets" "$out/generated-sources/r" "$out/aars/unpacked"

# Each AAR: its classes (and bundled jars) go where javac and the tests find them; main ones to classes, test-only ones to test-classes.
resdirs=() packages=()
for aar in "$out"/aars/all/*.aar; do
	[ -e "$aar" ] || continue
	name=$(basename "$aar" .aar)
	dir="$out/aars/unpacked/$name"
	if [ -e "$out/aars/main/$name.aar" ]; then dest="$out/classes"; main=1; else dest="$out/test-classes"; main=0; fi
	if [ ! -e "$dir/.done" ]; then
		rm -rf "$dir"; mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -e "$jar" ] && unzip -q -o "$jar" -d "$dest"
		done
		touch "$dir/.done"
	fi
	if [ "$main" = 1 ]; then
		[ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
		pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
		[ -n "$pkg" ] && [ -d "$dir/res" ] && packages+=("$pkg")
	fi
done

# The prebuilt database the app copies byte for byte, made from readable SQL.
if [ -f "$base/src/main/sql/croplensea.sql" ]; then
	rm -f "$out/assets/croplensea.sqlite"
	sqlite3 "$out/assets/croplensea.sqlite" < "$base/src/main/sql/croplensea.sql"
fi
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$out/assets/"

# R for the app and every support package, and the resources apk (assets included).
appres=()
[ -d "$base/src/main/res" ] && appres=(-S "$base/src/main/res")
extra=$(IFS=:; echo "${packages[*]}")
rm -f "$out/resources.ap_"
aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M "$base/src/main/AndroidManifest.xml" "${appres[@]}" "${resdirs[@]}" \
	-I "$framework" ${extra:+--extra-packages "$extra"} \
	-A "$out/assets" -J "$out/generated-sources/r" -F "$out/resources.ap_"
# The hand-written Manifest.java stays the only copy (aapt writes one per package for the C2D permission).
find "$out/generated-sources/r" -name Manifest.java -delete

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.renrinex.croplense
PROPS
