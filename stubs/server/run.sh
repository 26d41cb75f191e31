#!/bin/sh
# Stands in for the CropLens server: compiles the stand-in (stubs/server/java, JDK only) into a
# temporary folder and runs it. Needs Maven (for Smack's jars) and, for the XMPP push, build/xmpp-server.sh start.
#   stubs/server/run.sh [port (default 8085)] [state folder (default ./croplens-stub-state)]
# Point the app at it with -Dcroplens.base_url=http://<this host>:<port>/
set -e
here=$(cd "$(dirname "$0")" && pwd)
port=${1:-8085}
state=${2:-croplens-stub-state}
out=$(mktemp -d "${TMPDIR:-/tmp}/croplens-stub.XXXXXX")
trap 'rm -rf "$out"' EXIT
# Smack, its XMPP client (XmppPush), from the project's dependencies.
mvn -B -q -f "$here/../../pom.xml" dependency:build-classpath -Dmdep.outputFile="$out/cp" -Dmdep.includeTypes=jar \
	-Dmdep.includeGroupIds=org.igniterealtime.smack,org.jxmpp,org.minidns >/dev/null
cp=$(cat "$out/cp")
javac -nowarn -cp "$cp" -d "$out" $(find "$here/java" -name '*.java')
java -cp "$out:$cp" stubserver.CropLensStubServer "$port" "$state"
