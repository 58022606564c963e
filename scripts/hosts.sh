#!/usr/bin/env bash
# Installs what the hosts need, then starts each host on 127.0.0.1 that is not answering yet:
#   Selenium hub stand-in :4444 (chromedriver :4445), admin console stand-in https :8443,
#   power-switch stand-in :23 (telnet), Cassandra :9042 with config/schema.cql applied.
# Logs and Cassandra's data go to $QA_HOSTS_DIR (default: a new temporary folder).
set -euo pipefail
cd "$(dirname "$0")/.."

need=()
command -v chromium >/dev/null || need+=(chromium)
command -v chromedriver >/dev/null || need+=(chromium-driver)
command -v thrift >/dev/null || need+=(thrift-compiler)
command -v openssl >/dev/null || need+=(openssl)
command -v python3 >/dev/null || need+=(python3)
command -v javac >/dev/null || need+=(openjdk-17-jdk-headless)
command -v mvn >/dev/null || need+=(maven)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${need[@]}"
fi

# BrowserHost only builds its driver when this file exists.
mkdir -p src/test/resources/webdriver/chrome/mac
ln -sf /usr/bin/chromedriver src/test/resources/webdriver/chrome/mac/chromedriver

RUN=${QA_HOSTS_DIR:-$(mktemp -d /tmp/qa-hosts.XXXXXX)}
mkdir -p "$RUN"
up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_up() {
  for _ in $(seq 1 "$2"); do up "$1" && return 0; sleep 0.5; done
  echo "nothing answers on port $1; see $RUN" >&2; return 1
}
start() { # port command...
  local port=$1; shift
  up "$port" || { nohup "$@" >"$RUN/$port.log" 2>&1 & }
}

start 4444 python3 stubs/selenium_hub.py 4444
start 8443 python3 stubs/admin_console.py 8443
start 23 python3 stubs/power_switch.py 23

if ! up 9042; then
  mkdir -p "$RUN/cassandra"
  sed "s#DIR#$RUN/cassandra#" scripts/cassandra/cassandra.yaml >"$RUN/cassandra/cassandra.yaml"
  mvn -q -B -f scripts/cassandra/pom.xml dependency:build-classpath -Dmdep.outputFile="$RUN/cassandra/cp.txt"
  nohup java -Xms512m -Xmx512m -Xss512k -XX:+UseG1GC -XX:+CrashOnOutOfMemoryError \
    -Djava.net.preferIPv4Stack=true -Djdk.attach.allowAttachSelf=true \
    --add-exports java.base/jdk.internal.misc=ALL-UNNAMED \
    --add-exports java.base/jdk.internal.ref=ALL-UNNAMED \
    --add-exports java.base/sun.nio.ch=ALL-UNNAMED \
    --add-exports java.management.rmi/com.sun.jmx.remote.internal.rmi=ALL-UNNAMED \
    --add-exports java.rmi/sun.rmi.registry=ALL-UNNAMED \
    --add-exports java.rmi/sun.rmi.server=ALL-UNNAMED \
    --add-exports java.sql/java.sql=ALL-UNNAMED \
    --add-exports java.base/java.lang.ref=ALL-UNNAMED \
    --add-exports java.base/jdk.internal.util=ALL-UNNAMED \
    --add-exports jdk.unsupported/sun.misc=ALL-UNNAMED \
    --add-exports jdk.compiler/com.sun.tools.javac.file=ALL-UNNAMED \
    --add-opens java.base/java.lang.module=ALL-UNNAMED \
    --add-opens java.base/jdk.internal.loader=ALL-UNNAMED \
    --add-opens java.base/jdk.internal.ref=ALL-UNNAMED \
    --add-opens java.base/jdk.internal.reflect=ALL-UNNAMED \
    --add-opens java.base/jdk.internal.math=ALL-UNNAMED \
    --add-opens java.base/jdk.internal.module=ALL-UNNAMED \
    --add-opens java.base/jdk.internal.util.jar=ALL-UNNAMED \
    --add-opens jdk.management/com.sun.management.internal=ALL-UNNAMED \
    --add-opens java.base/sun.nio.ch=ALL-UNNAMED \
    --add-opens java.base/java.io=ALL-UNNAMED \
    --add-opens java.base/java.nio=ALL-UNNAMED \
    --add-opens java.base/java.util.concurrent=ALL-UNNAMED \
    --add-opens java.base/java.util=ALL-UNNAMED \
    --add-opens java.base/java.util.concurrent.atomic=ALL-UNNAMED \
    --add-opens java.base/java.lang=ALL-UNNAMED \
    --add-opens java.base/java.math=ALL-UNNAMED \
    --add-opens java.base/java.lang.reflect=ALL-UNNAMED \
    -Dio.netty.tryReflectionSetAccessible=true \
    -Dcassandra.config="file://$RUN/cassandra/cassandra.yaml" \
    -Dcassandra.storagedir="$RUN/cassandra" -Dcassandra.logdir="$RUN/cassandra" \
    -Dlogback.configurationFile="$PWD/scripts/cassandra/logback.xml" \
    -Dcassandra-foreground=yes -Dcassandra.superuser_setup_delay_ms=0 \
    -cp "$(cat "$RUN/cassandra/cp.txt")" org.apache.cassandra.service.CassandraDaemon \
    >"$RUN/9042.log" 2>&1 &
fi

wait_up 4444 40
wait_up 8443 40
wait_up 23 40
wait_up 9042 240

mvn -q -B dependency:build-classpath -Dmdep.outputFile="$RUN/cp.txt"
for try in 1 2 3 4 5 6; do
  java -cp "$(cat "$RUN/cp.txt")" scripts/ApplySchema.java config/schema.cql config/dbConnection.properties && break
  [ "$try" -lt 6 ] || exit 1
  sleep 5
done
echo "hosts up; logs in $RUN"
