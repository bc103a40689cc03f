/*
 * Pairs each voice-effect name, under a prefix ending in wackytalky/1/effectIcon/, with a
 * DrawableResource holding that effect's small icon id; ResourceCatalogs keeps one instance under
 * JUKE_VOX.
 */
package unnamed;

/**
 * Icons for the wackytalky voice effects, registered in ResourceCatalogs under JUKE_VOX. Lookups
 * must match the full key string exactly, prefix and "1" segment included.
 */
public class WackyTalkyEffectIcons extends ResourceRegistry {
    /**
     * Only registration calls, one per effect, with distinct names, so no entry collides with
     * another whatever the order of the calls.
     */
    @Override
    protected void registerRoutes() {
        // none is an ordinary id with its own icon, so the no-effect choice resolves like any
        // other.
        addRoute("file://ROOT/resources/wackytalky/1/effectIcon/none"       , new DrawableResource(R.drawable.juke_vox_icon_small_none) );
        addRoute("file://ROOT/resources/wackytalky/1/effectIcon/police"     , new DrawableResource(R.drawable.juke_vox_icon_small_police) );
        addRoute("file://ROOT/resources/wackytalky/1/effectIcon/dubstep"    , new DrawableResource(R.drawable.juke_vox_icon_small_dubstep) );
        addRoute("file://ROOT/resources/wackytalky/1/effectIcon/rap"        , new DrawableResource(R.drawable.juke_vox_icon_small_rap) );
        // Id and drawable names differ here: megaphone maps to juke_vox_icon_small_megafun.
        addRoute("file://ROOT/resources/wackytalky/1/effectIcon/megaphone"  , new DrawableResource(R.drawable.juke_vox_icon_small_megafun) );
        addRoute("file://ROOT/resources/wackytalky/1/effectIcon/jungle"     , new DrawableResource(R.drawable.juke_vox_icon_small_jungle) );
        addRoute("file://ROOT/resources/wackytalky/1/effectIcon/echo"       , new DrawableResource(R.drawable.juke_vox_icon_small_echo) );
        addRoute("file://ROOT/resources/wackytalky/1/effectIcon/party"      , new DrawableResource(R.drawable.juke_vox_icon_small_party) );
        addRoute("file://ROOT/resources/wackytalky/1/effectIcon/warzone"    , new DrawableResource(R.drawable.juke_vox_icon_small_warzone) );
        // ghostly maps to the drawable named ghost, dropping the -ly.
        addRoute("file://ROOT/resources/wackytalky/1/effectIcon/ghostly"    , new DrawableResource(R.drawable.juke_vox_icon_small_ghost) );
        addRoute("file://ROOT/resources/wackytalky/1/effectIcon/rave"       , new DrawableResource(R.drawable.juke_vox_icon_small_rave) );
        addRoute("file://ROOT/resources/wackytalky/1/effectIcon/mambo"      , new DrawableResource(R.drawable.juke_vox_icon_small_mambo) );
        addRoute("file://ROOT/resources/wackytalky/1/effectIcon/chipmunk"   , new DrawableResource(R.drawable.juke_vox_icon_small_chipmunk) );
        // satan maps to the drawable named demon; searching by drawable name will not reveal this
        // id.
        addRoute("file://ROOT/resources/wackytalky/1/effectIcon/satan"      , new DrawableResource(R.drawable.juke_vox_icon_small_demon) );
        addRoute("file://ROOT/resources/wackytalky/1/effectIcon/cyborg"     , new DrawableResource(R.drawable.juke_vox_icon_small_cyborg) );
        // Last of the effect icons; metal maps by its own word to juke_vox_icon_small_metal.
        addRoute("file://ROOT/resources/wackytalky/1/effectIcon/metal"      , new DrawableResource(R.drawable.juke_vox_icon_small_metal) );
    }
}
