#!/usr/bin/env bash
# Starts the bot against the stand-ins (see README): the console QQ of stubs/qq and the web APIs of
# stubs/web, with the JVM's hosts file and trust store pointing those APIs at this machine.
set -e
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java -Djdk.net.hosts.file=stubs/web/hosts -Djavax.net.ssl.trustStore=target/stand-in/truststore.p12 \
  -Djavax.net.ssl.trustStorePassword=changeit -cp "target/classes:target/test-classes:$(cat target/classpath.txt)" \
  standin.qq.ConsoleQQ "$@"
