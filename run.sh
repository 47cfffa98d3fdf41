#!/usr/bin/env bash
# The start command: builds the app, then runs it on its host (Robolectric) against the API
# replacement server. Commands for the user's input come on standard input (see README).
# Settings: -Dhost.wait=SECONDS (time to run before reading input), -Dhost.deny=PERMISSION,...,
# -Damap.location=LAT,LNG -Damap.city=CITY, -Dapiserver.version=... -Dapiserver.forceupdate=1|2.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/host.classpath \
  -Dmdep.includeScope=test < /dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Dfile.encoding=UTF-8 "$@" \
  -cp "target/test-classes:target/classes:$(cat target/host.classpath)" com.fendatix.evpop.host.AppHost
