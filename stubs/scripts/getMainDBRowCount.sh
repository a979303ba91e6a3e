#!/bin/sh
# Stand-in for the appliance's getMainDBRowCount.sh: prints the number of rows of table Recording
# in the main database $TR_MAINDB (default ${TR_CALLS}recorder.db).
exec sqlite3 "${TR_MAINDB:-${TR_CALLS:-/var/calls/}recorder.db}" "select count(*) from Recording;"
