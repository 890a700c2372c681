/*
 * Pairs a temp file with the name it should carry when delivered and a type tag; the fields are
 * final, and dispose deletes the temp file.
 */
package nts.arc.layer.infra.file.export;

import java.beans.ConstructorProperties;

import nts.arc.layer.infra.file.temp.ApplicationTemporaryFile;

public class WorkingFile {

	private final String originalName;

	private final ApplicationTemporaryFile tempFile;

	private final String type;

	public void dispose() {
		this.tempFile.dispose();
	}

	/**
	 * The annotation maps the constructor parameters to the bean properties, for frameworks that
	 * rebuild this object from its getters.
	 */
	@ConstructorProperties({ "originalName", "tempFile", "type" })
	public WorkingFile(String originalName, ApplicationTemporaryFile tempFile, String type) {
		super();
		this.originalName = originalName;
		this.tempFile = tempFile;
		this.type = type;
	}

	public String getOriginalName() {
		return originalName;
	}

	public ApplicationTemporaryFile getTempFile() {
		return tempFile;
	}

	public String getType() {
		return type;
	}

}
