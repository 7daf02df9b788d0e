#!/bin/bash
# Starts the chat server (prosody, config prosody.cfg.lua here) in the background unless it already runs,
# waits for port 5222 and creates the service accounts the app talks to. "start.sh restart" restarts it.
# Data (accounts, offline messages) lives in $PROSODY_DATA (default /tmp/xjwy-prosody).
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
export PROSODY_DATA="${PROSODY_DATA:-/tmp/xjwy-prosody}" PROSODY_STUBS="$here"
cfg="$here/prosody.cfg.lua"
mkdir -p "$PROSODY_DATA"
pid="$(cat "$PROSODY_DATA/prosody.pid" 2>/dev/null || true)"
up() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null && { [ "${1:-}" = restart ] || ! up; }; then
	kill "$pid"; while kill -0 "$pid" 2>/dev/null; do sleep 0.2; done
fi
if up && ! { [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null; }; then
	# The port is held by the prosody of the system package (its own config, after apt-get install): stop that one.
	service prosody stop >/dev/null 2>&1 || prosodyctl stop >/dev/null 2>&1 || true
	for i in $(seq 1 50); do up || break; sleep 0.2; done
fi
if ! up; then
	(cd "$PROSODY_DATA" && exec setsid prosody -F --config "$cfg" >>"$PROSODY_DATA/console.log" 2>&1 </dev/null &)
	for i in $(seq 1 100); do up && break; sleep 0.2; done
	up || { echo "prosody did not open port 5222; see $PROSODY_DATA" >&2; exit 1; }
fi
# The service account of the property centre (CustomCenterActivity opens a chat with it), and the chat accounts
# (openfireAccount, password) of the users the back-end stand-in is seeded with.
{ echo "support support"; python3 -c '
import json, sys
for area in json.load(open(sys.argv[1])).values():
    for u in area.get("user", []) if isinstance(area, dict) else []:
        print(u["openfireAccount"], u["password"])' "$here/../backend/data/seed.json"; } |
while read -r user password; do prosodyctl --config "$cfg" register "$user" chat.example "$password" >/dev/null; done
# The sender of the property notices (物业通知), on its own host.
prosodyctl --config "$cfg" register propertynotice service.example propertynotice >/dev/null
echo "prosody up on 127.0.0.1:5222 (chat.example, service.example), config $cfg"
