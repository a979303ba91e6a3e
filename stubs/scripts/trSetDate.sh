#!/bin/sh
# Stand-in for the appliance's trSetDate.sh (date MMDDhhmmYYYY.ss; hwclock -w). It never changes
# this machine's clock: it checks the argument and reports it.
echo "$1" | grep -Eq '^[0-9]{12}\.[0-9]{2}$' || { echo "bad date: $1 (MMDDhhmmYYYY.ss)" >&2; exit 1; }
echo "would set the date to $1"
