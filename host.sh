#!/usr/bin/env bash
# Builds the mod and starts the example host under one loader: ./host.sh fabric|forge|neoforge
# It reads one action a line from standard input (see README.md). Settings, as Java properties in
# HOST_OPTS: selnora.player (Alex), selnora.host (play.selnora.org), selnora.gamedir (run).
set -euo pipefail
cd "$(dirname "$0")"
export JAVA_HOME="$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime >&2
exec "$JAVA_HOME/bin/java" --sun-misc-unsafe-memory-access=allow ${HOST_OPTS:-} \
    -cp "target/classes:$(cat target/classpath.txt)" com.selnora.companion.example.ExampleHost "${1:-fabric}"
