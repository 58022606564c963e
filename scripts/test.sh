#!/usr/bin/env bash
# Builds the project and runs every test, after installing and starting the hosts they need.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/hosts.sh
mvn -B test
