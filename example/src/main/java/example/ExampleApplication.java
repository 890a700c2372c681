package example;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

/**
 * The web services of the library and of the example, under "webapi".
 */
@ApplicationPath("webapi")
public class ExampleApplication extends Application {
}
