/*
 * Maps a pipeline Input to an Output through a single method.
 */
package channels;

import pipeline.Input;
import pipeline.Output;

public interface ResultGetter {
    Output getResult(Input input);
}
