/*
 * A serializable linked list of download tasks, used both for thread ranges and for child lists.
 */
package com.bralavio.sanwang.download.Entity;

import java.io.Serializable;
import java.util.LinkedList;

public class DownloadTaskList extends LinkedList<DownloadTask> implements Serializable {
	
    private static final long serialVersionUID = -1537419974981455729L;
	
}
