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
            unnamed.s.staticClinitSuperClone();
        }else if(cname.equals("t"))
        {
            unnamed.t.staticClinitSuperClone();
        }else if(cname.equals("com.garmevo.terrix.Application.GMidlet"))
        {
            com.garmevo.terrix.Application.GMidlet.staticClinitSuperClone();
        }else if(cname.equals("CovertOpsMidlet"))
        {
            unnamed.CovertOpsMidlet.staticClinitSuperClone();
        }else if(cname.equals("u"))
        {
            unnamed.u.staticClinitSuperClone();
        }else if(cname.equals("v"))
        {
            unnamed.v.staticClinitSuperClone();
        }else if(cname.equals("w"))
        {
            unnamed.Widget2.staticClinitSuperClone();
        }else if(cname.equals("x"))
        {
            unnamed.x.staticClinitSuperClone();
        }else if(cname.equals("y"))
        {
            unnamed.y.staticClinitSuperClone();
        }else if(cname.equals("z"))
        {
            unnamed.GameScreen2.staticClinitSuperClone();
        }else if(cname.equals("j"))
        {
            unnamed.j.staticClinitSuperClone();
        }else if(cname.equals("k"))
        {
            unnamed.k.staticClinitSuperClone();
        }else if(cname.equals("l"))
        {
            unnamed.l.staticClinitSuperClone();
        }else if(cname.equals("m"))
        {
            unnamed.m.staticClinitSuperClone();
        }else if(cname.equals("n"))
        {
            unnamed.n.staticClinitSuperClone();
        }else if(cname.equals("o"))
        {
            unnamed.CovertOpsGame.staticClinitSuperClone();
        }else if(cname.equals("p"))
        {
            unnamed.p.staticClinitSuperClone();
        }else if(cname.equals("q"))
        {
            unnamed.q.staticClinitSuperClone();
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
            unnamed.s.staticSuperCleaningRoutine();
        }else if(cname.equals("t"))
        {
            unnamed.t.staticSuperCleaningRoutine();
        }else if(cname.equals("com.garmevo.terrix.Application.GMidlet"))
        {
            com.garmevo.terrix.Application.GMidlet.staticSuperCleaningRoutine();
        }else if(cname.equals("CovertOpsMidlet"))
        {
            unnamed.CovertOpsMidlet.staticSuperCleaningRoutine();
        }else if(cname.equals("u"))
        {
            unnamed.u.staticSuperCleaningRoutine();
        }else if(cname.equals("v"))
        {
            unnamed.v.staticSuperCleaningRoutine();
        }else if(cname.equals("w"))
        {
            unnamed.Widget2.staticSuperCleaningRoutine();
        }else if(cname.equals("x"))
        {
            unnamed.x.staticSuperCleaningRoutine();
        }else if(cname.equals("y"))
        {
            unnamed.y.staticSuperCleaningRoutine();
        }else if(cname.equals("z"))
        {
            unnamed.GameScreen2.staticSuperCleaningRoutine();
        }else if(cname.equals("j"))
        {
            unnamed.j.staticSuperCleaningRoutine();
        }else if(cname.equals("k"))
        {
            unnamed.k.staticSuperCleaningRoutine();
        }else if(cname.equals("l"))
        {
            unnamed.l.staticSuperCleaningRoutine();
        }else if(cname.equals("m"))
        {
            unnamed.m.staticSuperCleaningRoutine();
        }else if(cname.equals("n"))
        {
            unnamed.n.staticSuperCleaningRoutine();
        }else if(cname.equals("o"))
        {
            unnamed.CovertOpsGame.staticSuperCleaningRoutine();
        }else if(cname.equals("p"))
        {
            unnamed.p.staticSuperCleaningRoutine();
        }else if(cname.equals("q"))
        {
            unnamed.q.staticSuperCleaningRoutine();
        }
    }
}
