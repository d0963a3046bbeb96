#!/bin/bash
# Starts the app: the stand-in platform server (unless something answers on port 80), then Robolectric
# launches the manifest's launcher activity, saves target/first-screen.png and prints the screen's texts.
set -e
cd "$(dirname "$0")"
mkdir -p /system/bin target && ln -sf /usr/bin/ping /system/bin/ping
[ -d stubs/platform/node_modules ] || (cd stubs/platform && npm ci --no-audit --no-fund --loglevel=error)
if ! (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; then
  nohup node stubs/platform/server.js > target/platform-server.log 2>&1 &
  for i in $(seq 1 50); do (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && break; sleep 0.2; done
fi
mvn -q -B -Dstyle.color=never test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false 2>/dev/null \
  | sed -n 's/^.*\(First screen\)/\1/p; /^  /p' | grep -v '^\s*at \|^\s*\.\.\.'
