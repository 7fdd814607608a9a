#!/bin/sh
# Starts the SeeMe editor installed beside this script. Arguments are passed on: model files to
# open, -r to restore the last session.
exec java -jar "$(dirname "$0")/seeme.jar" "$@"
