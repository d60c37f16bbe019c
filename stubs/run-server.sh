#!/bin/sh
# Builds the mod and starts the stand-in dedicated server under target/, its console on standard input.
cd "$(dirname "$0")/.." && mvn -B -q package -DskipTests </dev/null >&2 && cd target && exec java -cp "classes:lib/*" net.neoforged.fml.loading.ModLoader "$@"
