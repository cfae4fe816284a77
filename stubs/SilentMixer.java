/*
 * Gives the sound system one mixer that offers only SourceDataLine lines. Both mixer and lines are
 * proxies answered by invoke, and each line gets its own instance, marked isLine, that holds its
 * format, buffer size and running flag.
 */
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound card, for the emulator's MIDI player on a machine that has none: a mixer
 * whose output lines take the samples at their format's rate and play nothing. It is registered
 * in stubs/META-INF/services; the README names it.
 */
public class SilentMixer extends MixerProvider implements InvocationHandler
{
  static final Mixer.Info INFO = new Mixer.Info("Silent", "stand-in", "plays nothing", "1") {};
  static final Line.Info LINE = new Line.Info(SourceDataLine.class);

  boolean isLine;
  AudioFormat format;
  int bufferSize;
  boolean running;

  public Mixer.Info[] getMixerInfo()
  {
    return new Mixer.Info[] { INFO };
  }

  public Mixer getMixer(Mixer.Info info)
  {
    return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class[] { Mixer.class }, new SilentMixer());
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Exception
  {
    String name = method.getName();
    Class type = method.getReturnType();
    if (name.equals("equals")) {
      return Boolean.valueOf(proxy == args[0]);
    }
    if (name.equals("hashCode")) {
      return Integer.valueOf(System.identityHashCode(proxy));
    }
    if (name.equals("toString") || name.equals("getMixerInfo")) {
      return name.equals("toString") ? INFO.getName() : INFO;
    }
    if (!this.isLine)
    {
      if (name.equals("isLineSupported")) {
        return Boolean.valueOf(((Line.Info) args[0]).getLineClass() == SourceDataLine.class);
      }
      if (name.equals("getSourceLineInfo")) {
        return new Line.Info[] { LINE };
      }
      if (name.equals("getMaxLines")) {
        return Integer.valueOf(-1);
      }
      if (name.equals("getLine"))
      {
        SilentMixer line = new SilentMixer();
        line.isLine = true;
        return Proxy.newProxyInstance(SourceDataLine.class.getClassLoader(), new Class[] { SourceDataLine.class }, line);
      }
    }
    else if (name.equals("open"))
    {
      this.format = (AudioFormat) args[0];
      this.bufferSize = args.length > 1 ? ((Integer) args[1]).intValue() : this.format.getFrameSize() * (int) this.format.getFrameRate() / 2;
    }
    else if (name.equals("write"))
    {
      // as long as a card takes to play them
      Thread.sleep(((Integer) args[2]).intValue() * 1000L / this.format.getFrameSize() / (long) this.format.getFrameRate());
      return args[2];
    }
    else if (name.equals("start") || name.equals("stop"))
    {
      this.running = name.equals("start");
    }
    else if (name.equals("isActive") || name.equals("isRunning") || name.equals("isOpen"))
    {
      return Boolean.valueOf(name.equals("isOpen") ? this.format != null : this.running);
    }
    else if (name.equals("close"))
    {
      this.format = null;
      this.running = false;
    }
    else if (name.equals("getFormat") || name.equals("getLineInfo"))
    {
      return name.equals("getFormat") ? (Object) this.format : LINE;
    }
    else if (name.equals("getBufferSize") || name.equals("available"))
    {
      // available always reports the whole buffer as free, unlike a real SourceDataLine, where it
      // shrinks while written data waits to play.
      return Integer.valueOf(this.bufferSize);
    }
    // anything else: nothing, or an empty answer of its type
    if (type.isArray()) {
      return Array.newInstance(type.getComponentType(), 0);
    }
    if (type == boolean.class || type == float.class) {
      return type == boolean.class ? (Object) Boolean.FALSE : (Object) Float.valueOf(-1);
    }
    return type == int.class ? (Object) Integer.valueOf(0) : type == long.class ? (Object) Long.valueOf(0) : null;
  }
}
