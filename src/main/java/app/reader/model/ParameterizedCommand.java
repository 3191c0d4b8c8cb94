package app.reader.model;

import java.util.Map;

public class ParameterizedCommand {

    public ParameterizedCommand(String commandBase64, Map<String, String> parameters) {

    }
}
