#!/usr/bin/env bash
# Builds the library and the example war, sets up WildFly 26.1.3.Final under example/target,
# deploys the war and starts the server on 127.0.0.1:8080 (in the foreground).
set -euo pipefail
cd "$(dirname "$0")/.."
VERSION=26.1.3.Final
TARGET=example/target
WILDFLY=$TARGET/wildfly-$VERSION

mvn -B -q install -DskipTests
mvn -B -q -f example/pom.xml package

if [ ! -d "$WILDFLY" ]; then
	mvn -B -q dependency:unpack -Dartifact=org.wildfly:wildfly-dist:$VERSION:zip -DoutputDirectory="$TARGET"
fi
WILDFLY=$(cd "$WILDFLY" && pwd)
DATA=$WILDFLY/standalone/data

if [ ! -f "$WILDFLY/.configured" ]; then
	"$WILDFLY/bin/jboss-cli.sh" <<CLI
embed-server --server-config=standalone.xml --std-out=discard
/subsystem=ee/managed-executor-service=kiban:add(jndi-name=java:jboss/ee/concurrency/executor/kiban, core-threads=4, max-threads=8, context-service=default)
/system-property=nts.arc.diagnose.performance.responsetime:add(value="on,dayskeep=10")
/system-property=nts.arc.diagnose.performance.embedstopwatch:add(value=on)
/system-property=nts.arc.system.debugmode:add(value=on)
/system-property=nts.arc.system.filestorage.path:add(value="$DATA/files")
data-source add --name=ExampleAppDS --jndi-name=java:jboss/datasources/ExampleAppDS --driver-name=h2 --connection-url="jdbc:h2:file:$DATA/example" --user-name=sa --password=sa
data-source add --name=ExampleQuartzDS --jndi-name=java:jboss/datasources/ExampleQuartzDS --driver-name=h2 --connection-url="jdbc:h2:file:$DATA/example" --user-name=sa --password=sa --jta=false
stop-embedded-server
CLI
	touch "$WILDFLY/.configured"
fi

# a new database each start, with Quartz's tables
rm -f "$DATA"/example.*.db
H2=$(ls "$WILDFLY"/modules/system/layers/base/com/h2database/h2/main/h2-*.jar)
unzip -p example/target/example/WEB-INF/lib/quartz-*.jar org/quartz/impl/jdbcjobstore/tables_h2.sql > "$TARGET/tables_h2.sql"
java -cp "$H2" org.h2.tools.RunScript -url "jdbc:h2:file:$DATA/example" -user sa -password sa -script "$TARGET/tables_h2.sql"

rm -rf "$WILDFLY"/standalone/deployments/example.war*
cp example/target/example.war "$WILDFLY/standalone/deployments/"

export LAUNCH_JBOSS_IN_BACKGROUND=1 JBOSS_PIDFILE="$WILDFLY/wildfly.pid"
exec "$WILDFLY/bin/standalone.sh" -b 127.0.0.1 -bmanagement 127.0.0.1
