#!/bin/bash
# Starts the applet Mixed in IcedTea-Web's javaws, served over http from this machine.
# Arguments go on to javaws, for example: ./run.sh -param Music=NO
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8000}
mvn -B -q package -DskipTests
python3 -m http.server "$PORT" --bind 127.0.0.1 --directory target >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
sleep 1
javaws -Xnofork -jnlp "http://localhost:$PORT/mixed.jnlp" "$@"
