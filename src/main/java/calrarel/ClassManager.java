package calrarel;

public abstract class ClassManager {
    public static void reinitClass(String cname)
    {
        if(cname.equals("DemoShellActivator"))
        {
            unnamed.DemoShellActivator.staticClinitSuperClone();
        }else if(cname.equals("a"))
        {
            unnamed.CountryInfo.staticClinitSuperClone();
        }else if(cname.equals("f"))
        {
            unnamed.ActivationForm.staticClinitSuperClone();
        }else if(cname.equals("g"))
        {
            unnamed.AlertForm.staticClinitSuperClone();
        }else if(cname.equals("h"))
        {
            unnamed.CountrySelector.staticClinitSuperClone();
        }else if(cname.equals("i"))
        {
            unnamed.RmsStore.staticClinitSuperClone();
        }else if(cname.equals("r"))
        {
            unnamed.GameScreen.staticClinitSuperClone();
        }else if(cname.equals("s"))
        {
            unnamed.Sprite.staticClinitSuperClone();
        }else if(cname.equals("t"))
        {
            unnamed.SoundPlayer.staticClinitSuperClone();
        }else if(cname.equals("com.garmevo.terrix.Application.GMidlet"))
        {
            com.garmevo.terrix.Application.GMidlet.staticClinitSuperClone();
        }else if(cname.equals("CovertOpsMidlet"))
        {
            unnamed.CovertOpsMidlet.staticClinitSuperClone();
        }else if(cname.equals("u"))
        {
            unnamed.BitmapFont.staticClinitSuperClone();
        }else if(cname.equals("v"))
        {
            unnamed.MapObject.staticClinitSuperClone();
        }else if(cname.equals("w"))
        {
            unnamed.GameState.staticClinitSuperClone();
        }else if(cname.equals("x"))
        {
            unnamed.ImageLabel.staticClinitSuperClone();
        }else if(cname.equals("y"))
        {
            unnamed.TextBox.staticClinitSuperClone();
        }else if(cname.equals("z"))
        {
            unnamed.StateCanvas.staticClinitSuperClone();
        }else if(cname.equals("j"))
        {
            unnamed.MenuLoader.staticClinitSuperClone();
        }else if(cname.equals("k"))
        {
            unnamed.ResourceByteStream.staticClinitSuperClone();
        }else if(cname.equals("l"))
        {
            unnamed.FrameSheet.staticClinitSuperClone();
        }else if(cname.equals("m"))
        {
            unnamed.ItemGroup.staticClinitSuperClone();
        }else if(cname.equals("n"))
        {
            unnamed.LabelItem.staticClinitSuperClone();
        }else if(cname.equals("o"))
        {
            unnamed.CovertOpsGame.staticClinitSuperClone();
        }else if(cname.equals("p"))
        {
            unnamed.Widget.staticClinitSuperClone();
        }else if(cname.equals("q"))
        {
            unnamed.Interpolator.staticClinitSuperClone();
        }
    }
    public static void cleanClass(String cname)
    {
        if(cname.equals("DemoShellActivator"))
        {
            unnamed.DemoShellActivator.staticSuperCleaningRoutine();
        }else if(cname.equals("a"))
        {
            unnamed.CountryInfo.staticSuperCleaningRoutine();
        }else if(cname.equals("f"))
        {
            unnamed.ActivationForm.staticSuperCleaningRoutine();
        }else if(cname.equals("g"))
        {
            unnamed.AlertForm.staticSuperCleaningRoutine();
        }else if(cname.equals("h"))
        {
            unnamed.CountrySelector.staticSuperCleaningRoutine();
        }else if(cname.equals("i"))
        {
            unnamed.RmsStore.staticSuperCleaningRoutine();
        }else if(cname.equals("r"))
        {
            unnamed.GameScreen.staticSuperCleaningRoutine();
        }else if(cname.equals("s"))
        {
            unnamed.Sprite.staticSuperCleaningRoutine();
        }else if(cname.equals("t"))
        {
            unnamed.SoundPlayer.staticSuperCleaningRoutine();
        }else if(cname.equals("com.garmevo.terrix.Application.GMidlet"))
        {
            com.garmevo.terrix.Application.GMidlet.staticSuperCleaningRoutine();
        }else if(cname.equals("CovertOpsMidlet"))
        {
            unnamed.CovertOpsMidlet.staticSuperCleaningRoutine();
        }else if(cname.equals("u"))
        {
            unnamed.BitmapFont.staticSuperCleaningRoutine();
        }else if(cname.equals("v"))
        {
            unnamed.MapObject.staticSuperCleaningRoutine();
        }else if(cname.equals("w"))
        {
            unnamed.GameState.staticSuperCleaningRoutine();
        }else if(cname.equals("x"))
        {
            unnamed.ImageLabel.staticSuperCleaningRoutine();
        }else if(cname.equals("y"))
        {
            unnamed.TextBox.staticSuperCleaningRoutine();
        }else if(cname.equals("z"))
        {
            unnamed.StateCanvas.staticSuperCleaningRoutine();
        }else if(cname.equals("j"))
        {
            unnamed.MenuLoader.staticSuperCleaningRoutine();
        }else if(cname.equals("k"))
        {
            unnamed.ResourceByteStream.staticSuperCleaningRoutine();
        }else if(cname.equals("l"))
        {
            unnamed.FrameSheet.staticSuperCleaningRoutine();
        }else if(cname.equals("m"))
        {
            unnamed.ItemGroup.staticSuperCleaningRoutine();
        }else if(cname.equals("n"))
        {
            unnamed.LabelItem.staticSuperCleaningRoutine();
        }else if(cname.equals("o"))
        {
            unnamed.CovertOpsGame.staticSuperCleaningRoutine();
        }else if(cname.equals("p"))
        {
            unnamed.Widget.staticSuperCleaningRoutine();
        }else if(cname.equals("q"))
        {
            unnamed.Interpolator.staticSuperCleaningRoutine();
        }
    }
}
