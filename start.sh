#!/bin/bash
# Starts the player: builds if needed, starts the replacement server on localhost with the sample
# data folder, puts the sample songs on the emulated memory card and starts MicroEmulator with the JAD.
# Usage: ./start.sh [--rmsbackup] [--headless]
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8642}
[ -f target/KuGouPlayer.jad ] || mvn -q -B package -DskipTests
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP=$(cat target/classpath.txt)

# the replacement for KuGou's server, and for the CMWAP gateway in front of it
java -cp target/classes server.KugouServer stubs/server/data "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT

# the emulated memory card: the folders "e:" and "c:" are the roots e:/ and c:/ ("e:/other.otb/" is where
# RMSBackup keeps its backup by default)
CARD="$HOME/.microemulator/filesystem"
mkdir -p "$CARD/e:/other.otb" "$CARD/c:"
cp -rn stubs/card/e:/. "$CARD/e:/"

# the JAD, with the server and gateway settings pointing at this machine
mkdir -p target/run
cp target/KuGouPlayer.jar target/run/
sed 's|^MIDlet-Jar-URL: .*|MIDlet-Jar-URL: KuGouPlayer.jar|' target/KuGouPlayer.jad > target/run/KuGouPlayer.jad
printf 'ddong-server: http://127.0.0.1:%s\nddong-gateway: 127.0.0.1:%s\n' "$PORT" "$PORT" >> target/run/KuGouPlayer.jad

# RMSBackup, the suite's second MIDlet: MicroEmulator 2.0.4's launcher lists both MIDlets of the JAD but
# re-reads the JAD before starting one and so always starts the first; RMSBackup gets the same JAD with
# itself as MIDlet-1 (same MIDlet-Name, so the same record stores)
JAD=target/run/KuGouPlayer.jad
if [ "$1" = --rmsbackup ]; then
	sed '/^MIDlet-1: /d; s/^MIDlet-2: /MIDlet-1: /' $JAD > target/run/RMSBackup.jad
	JAD=target/run/RMSBackup.jad
	shift
fi

UI="--resizableDevice 320 240"
[ "$1" = --headless ] && UI=--headless
java -Duser.home="$HOME" -cp "target/KuGouPlayer-stubs.jar:$CP" org.microemu.app.Main \
	--impl org.microemu.cldc.file.FileSystem --appclasspath target/KuGouPlayer-stubs.jar $UI $JAD
