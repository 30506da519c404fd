package calrarel;

import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * A stand-in for a sound card, for the tests: its one mixer gives output lines that take audio at its real rate and
 * drop it, so that the host's MIDI player can play on a machine without sound.
 */
public class NullAudio extends MixerProvider
{
    private static final Mixer.Info INFO = new Mixer.Info("Null audio", "tests", "drops what it is given", "1") {};

    public Mixer.Info[] getMixerInfo()
    {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info)
    {
        return (Mixer) device(Mixer.class);
    }

    private static Object device(Class<?> type)
    {
        AudioFormat[] format = new AudioFormat[1];
        return Proxy.newProxyInstance(NullAudio.class.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName())
            {
                case "getMixerInfo": return INFO;
                case "isLineSupported": return ((Line.Info) args[0]).getLineClass() == SourceDataLine.class;
                case "getLine": return device(SourceDataLine.class);
                case "getLineInfo": return new Line.Info(type);
                case "getSourceLineInfo": return new Line.Info[] {new Line.Info(SourceDataLine.class)};
                case "getTargetLineInfo": return new Line.Info[0];
                case "getSourceLines": case "getTargetLines": return new Line[0];
                case "getControls": return new Control[0];
                case "getMaxLines": return -1;
                case "getFormat": return format[0];
                case "getBufferSize": case "available": return 17640;
                case "isOpen": case "isRunning": case "isActive": return format[0] != null;
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                case "toString": return type.getSimpleName() + " of " + INFO.getName();
                case "open":
                    if (args != null && args[0] instanceof AudioFormat)
                        format[0] = (AudioFormat) args[0];
                    return null;
                case "write":
                    Thread.sleep(1000L * (Integer) args[2] / (long) (format[0].getFrameRate() * format[0].getFrameSize()));
                    return args[2];
                default:
                    Class<?> result = method.getReturnType();
                    if (result == boolean.class)
                        return false;
                    if (result == int.class)
                        return 0;
                    if (result == long.class)
                        return 0L;
                    return result == float.class ? (Object) (-1f) : null;
            }
        });
    }
}
