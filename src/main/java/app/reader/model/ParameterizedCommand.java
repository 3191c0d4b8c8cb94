/*
 * Type whose constructor takes a command name and a map of string parameters.
 */
package app.reader.model;

import java.util.Map;

public class ParameterizedCommand {

    public ParameterizedCommand(String name, Map<String, String> parameters) {

    }
}
