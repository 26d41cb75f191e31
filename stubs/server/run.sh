#!/bin/sh
# Stands in for the CropLens server: compiles the stand-in (stubs/server/java, JDK only) into a
# temporary folder and runs it.
#   stubs/server/run.sh [port (default 8085)] [state folder (default ./croplens-stub-state)]
# Point the app at it with -Dcroplens.base_url=http://<this host>:<port>/
set -e
here=$(cd "$(dirname "$0")" && pwd)
port=${1:-8085}
state=${2:-croplens-stub-state}
out=$(mktemp -d "${TMPDIR:-/tmp}/croplens-stub.XXXXXX")
trap 'rm -rf "$out"' EXIT
javac -nowarn -d "$out" $(find "$here/java" -name '*.java')
java -cp "$out" stubserver.CropLensStubServer "$port" "$state"
