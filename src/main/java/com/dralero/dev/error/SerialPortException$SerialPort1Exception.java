package com.dralero.dev.error;
