#!/bin/bash
# The start: builds, starts the stand-in server (stubs/forum-server), opens the launcher under Robolectric with
# clubcara.server pointing at it, prints what the first screen shows, then stops both.
set -eu
cd "$(dirname "$0")"
PORT=${PORT:-8642}
java stubs/forum-server/ForumServer.java "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/"$PORT") 2>/dev/null; do sleep 0.5; done
mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dclubcara.server="http://127.0.0.1:$PORT"
