#!/usr/bin/env bash
# Runs the README's example after the build (mvn -B verify): starts the stand-in MPC server
# (stubs/mpc-server) on localhost, runs example/MPCExample against it with the native
# engine's stand-in (target/libPenta_MPC.so), then stops the server.
# Usage: bash example/run.sh [0x<message hash>]    (MPC_PORT: the server's port, default a free one)
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="target/classes:target/test-classes:$(cat target/classpath.txt)"

log=$(mktemp)
java -cp "$cp" com.elbevo.mpc.stub.MPCStubServer "${MPC_PORT:-0}" > "$log" &
server=$!
trap 'kill $server; rm -f "$log"' EXIT
url=""
for _ in $(seq 100); do
    url=$(sed -n 's/^MPC stand-in server on //p' "$log")
    [ -n "$url" ] && break
    sleep 0.1
done

java -Djava.library.path=target -Dmpc.url="$url" -cp "$cp" com.elbevo.mpc.example.MPCExample "$@"
