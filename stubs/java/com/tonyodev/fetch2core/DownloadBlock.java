// Stand-in for the Fetch2 core library's DownloadBlock (one downloaded part of a file). The
// stand-in engine (com.tonyodev.fetch2.Fetch) downloads each file as one block and never reports blocks.
package com.tonyodev.fetch2core;

public interface DownloadBlock {
}
