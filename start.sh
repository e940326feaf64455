#!/bin/bash
# Starts the player: builds if needed, starts the replacement server on localhost with the sample
# data folder, puts the sample songs on the emulated memory card and starts MicroEmulator with the JAD.
# Usage: ./start.sh [--headless]
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8642}
[ -f target/KuGouPlayer.jad ] || mvn -q -B package -DskipTests
CP=$(mvn -q -B dependency:build-classpath -Dmdep.outputFile=/dev/stdout)

# the replacement for KuGou's server, and for the CMWAP gateway in front of it
java -cp target/classes server.KugouServer stubs/server/data "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT

# the emulated memory card: the folders "e:" and "c:" are the roots e:/ and c:/
CARD="$HOME/.microemulator/filesystem"
mkdir -p "$CARD/e:" "$CARD/c:"
cp -rn stubs/card/e:/. "$CARD/e:/"

# the JAD, with the server and gateway settings pointing at this machine
mkdir -p target/run
cp target/KuGouPlayer.jar target/run/
sed 's|^MIDlet-Jar-URL: .*|MIDlet-Jar-URL: KuGouPlayer.jar|' target/KuGouPlayer.jad > target/run/KuGouPlayer.jad
printf 'ddong-server: http://127.0.0.1:%s\nddong-gateway: 127.0.0.1:%s\n' "$PORT" "$PORT" >> target/run/KuGouPlayer.jad

UI="--resizableDevice 320 240"
[ "$1" = --headless ] && UI=--headless
java -cp "target/KuGouPlayer-stubs.jar:$CP" org.microemu.app.Main \
	--impl org.microemu.cldc.file.FileSystem $UI target/run/KuGouPlayer.jad
