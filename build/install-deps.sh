#!/usr/bin/env bash
# Debian packages the build needs: aapt and the framework resources it links against, unzip for the AARs,
# sqlite3 for the database asset, prosody for the XMPP push channel (build/xmpp-server.sh).
set -euo pipefail
need=()
for p in aapt android-framework-res unzip sqlite3 prosody; do
	dpkg -s "$p" >/dev/null 2>&1 || need+=("$p")
done
if [ ${#need[@]} -gt 0 ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
fi
