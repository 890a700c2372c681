/*
 * Exposes two JSON POST endpoints keyed by a task id in the path: one returns the task's info from
 * the injected info service, and the other passes a cancel request for that id to the task
 * service.
 */
package nts.arc.task.webapi;

import javax.inject.Inject;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import nts.arc.layer.ws.WebService;
import nts.arc.task.AsyncTaskInfo;
import nts.arc.task.AsyncTaskInfoService;
import nts.arc.task.AsyncTaskService;

/**
 * The Class AsyncTaskInfoWebService.
 */
@Path("/ntscommons/arc/task/async/")
@Produces("application/json")
public class AsyncTaskInfoWebService extends WebService {

	/** The service. */
	@Inject
	private AsyncTaskService service;
	
	@Inject
	private AsyncTaskInfoService infoService;
	
	@Path("info/{id}")
	@POST
	public AsyncTaskInfo get(@PathParam("id") String taskId) {
		// Whatever find returns, including for an unknown id, is serialized and sent back
		// unchanged.
		return this.infoService.find(taskId);
	}
	
	@Path("requesttocancel/{id}")
	@POST
	public void requestToCancel(@PathParam("id") String taskId) {
		this.service.requestToCancel(taskId);
	}
}
