#!/usr/bin/env bash
# Starts the stand-in CropLens server and the app under Robolectric (see StartApp). Options pass on to java,
# e.g. -Dstart.setup=1 to start as a set-up app, -Dstart.png=FILE for the screen's picture.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${CROPLENS_PORT:-8085}
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test.cp -Dmdep.includeScope=test
bash build/xmpp-server.sh start
setsid bash stubs/server/run.sh "$port" target/server-data > target/server.log 2>&1 &
server=$!
trap 'kill -- -$server 2>/dev/null' EXIT
sleep 2
java -Drobolectric.usePreinstrumentedJars=false -Dcroplens.base_url="http://127.0.0.1:$port/" "$@" \
	-cp "target/test-classes:target/classes:$(cat target/test.cp)" org.junit.runner.JUnitCore com.renrinex.croplense.StartApp
