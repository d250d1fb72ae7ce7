#!/bin/sh
# Builds the workbench (tests skipped) and starts it with the plug-in and the host stand-ins,
# on the display when one is set, else under Xvfb.
set -e
cd "$(dirname "$0")"
mvn -B -q verify -DskipTests
cd product/target/products/rov/linux/gtk/"$(uname -m)"
[ -n "$DISPLAY" ] || set -- xvfb-run -a -s "-screen 0 1280x1024x24"
exec "$@" java -jar plugins/org.eclipse.equinox.launcher_*.jar -data "${ROV_WORKSPACE:-$HOME/rov-workspace}"
