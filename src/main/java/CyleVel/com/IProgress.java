/*
 * Reports loading progress as a message with a float value, with start, end and forced-stop
 * controls.
 */
package CyleVel.com;

public interface IProgress {
            int Loading( String Message, float fCurValue); // 1 means finish
            boolean isActive(); 
            void start();
            void end();
            void forceStop();
    
}
