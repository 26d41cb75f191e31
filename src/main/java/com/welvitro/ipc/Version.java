package com.welvitro.ipc;

public abstract class Version
{
	// Must be changed together with the patch version;
	// incoming service data is expected to start with this value
	static final String PATCH_SERVICES_VERSION = "1";
}
