#!/bin/sh
# Stand-in for the appliance's getMultiLineMainDBQuery.sh: runs tmp/sql.txt (relative to the working
# folder) on the main database $TR_MAINDB (default ${TR_CALLS}recorder.db) with the sqlite3 shell.
exec sqlite3 "${TR_MAINDB:-${TR_CALLS:-/var/calls/}recorder.db}" < tmp/sql.txt
