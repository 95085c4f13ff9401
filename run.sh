#!/bin/sh
# Starts the game's server stand-in (answering the approval check with $1, "No" by default)
# and the MIDlet in MicroEmulator's window. Where there is no display, it runs under Xvfb.
set -e
cd "$(dirname "$0")"
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp target/classes gameserver.GameServer 18080 "${1:-No}" stubs/scores.txt &
server=$!
trap 'kill $server' EXIT
run="java -cp target/classes:$(cat target/classpath.txt) org.microemu.app.Main --propertiesjad HitTheBeavers.jad --appclassloader system com.dortavex.template.HitTheBeavers"
if [ -z "$DISPLAY" ]; then run="xvfb-run -a -s '-screen 0 1024x768x24' $run"; fi
eval "$run"
