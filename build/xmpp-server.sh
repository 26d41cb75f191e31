#!/usr/bin/env bash
# Starts or stops the XMPP server of the push channel: Debian's prosody (build/install-deps.sh installs it)
# with build/prosody.cfg.lua, on 127.0.0.1 only. Each start begins with empty accounts.
#   build/xmpp-server.sh start|stop [port (default 5222)]
# Its data and log go to $CROPLENS_XMPP_DATA (default /tmp/croplens-xmpp). Prosody refuses to run as
# root, so as root it runs as the prosody user the package created.
set -euo pipefail
cd "$(dirname "$0")/.."
export CROPLENS_XMPP_PORT=${2:-5222}
export CROPLENS_XMPP_DATA=${CROPLENS_XMPP_DATA:-/tmp/croplens-xmpp}
cfg="$CROPLENS_XMPP_DATA/prosody.cfg.lua"

stop() {
	if [ -f "$CROPLENS_XMPP_DATA/prosody.pid" ]; then
		pid=$(cat "$CROPLENS_XMPP_DATA/prosody.pid")
		kill "$pid" 2>/dev/null || true
		for _ in $(seq 50); do
			kill -0 "$pid" 2>/dev/null || break
			sleep 0.2
		done
	fi
}

case "${1:-}" in
start)
	stop
	# The package's own service (started by its install where services run) would hold the port.
	if [ "$(id -u)" = 0 ] && [ "$CROPLENS_XMPP_PORT" = 5222 ]; then
		service prosody stop >/dev/null 2>&1 || true
	fi
	if (exec 3<>"/dev/tcp/127.0.0.1/$CROPLENS_XMPP_PORT") 2>/dev/null; then
		echo "port $CROPLENS_XMPP_PORT is taken by another server" >&2
		exit 1
	fi
	rm -rf "$CROPLENS_XMPP_DATA"
	mkdir -p "$CROPLENS_XMPP_DATA"
	cp build/prosody.cfg.lua "$cfg"
	run=()
	if [ "$(id -u)" = 0 ]; then
		chown -R prosody: "$CROPLENS_XMPP_DATA"
		run=(runuser -u prosody --)
	fi
	"${run[@]}" prosody --config "$cfg" -D
	for _ in $(seq 100); do
		if (exec 3<>"/dev/tcp/127.0.0.1/$CROPLENS_XMPP_PORT") 2>/dev/null; then
			echo "prosody listening on 127.0.0.1:$CROPLENS_XMPP_PORT"
			exit 0
		fi
		sleep 0.2
	done
	echo "prosody did not start; see $CROPLENS_XMPP_DATA/prosody.err" >&2
	cat "$CROPLENS_XMPP_DATA/prosody.err" >&2 2>/dev/null || true
	exit 1
	;;
stop)
	stop
	;;
*)
	echo "usage: $0 start|stop [port]" >&2
	exit 2
	;;
esac
